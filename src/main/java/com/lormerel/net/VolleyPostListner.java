/*
 * A callback pair for the Volley helpers; both methods receive the tag the caller gave the
 * request.
 */
package com.lormerel.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyPostListner {

	public void volleyPostSuccess(int tag,JSONObject response);

	public void volleyPostError(int tag,VolleyError error);
}
