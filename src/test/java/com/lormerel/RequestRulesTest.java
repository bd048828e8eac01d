/*
 * Checks the request type used for legacy API calls: an ordered parameter map becomes a
 * form-encoded body, the headers are form and JSON with a non-empty User-Agent, an empty map sends
 * no body, and the reply parser succeeds only for a JSON object. Each test builds its request
 * through one helper and inspects that request directly, so no network call is made.
 */
package com.lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.net.JsonObjectPostRequest;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** What every legacy API call puts on the wire, and how its reply is read. */
@RunWith(AppTestRunner.class)
public class RequestRulesTest {

	/**
	 * The listeners do nothing because the tests read the body, headers and parse result
	 * themselves. params may be null when only parsing is tested.
	 */
	private JsonObjectPostRequest request(Map<String, String> params) {
		return new JsonObjectPostRequest(RuntimeEnvironment.getApplication(), "https://api.app.example/x",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
	}

	@Test
	public void postsFormEncodedParametersWithFormHeaders() throws Exception {
		// A LinkedHashMap keeps insertion order, so the body can be matched against a fixed
		// prefix. The space in "t 1" shows that form encoding turns it into "+".
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", "t 1");
		params.put("mobile", "13800000000");
		JsonObjectPostRequest req = request(params);
		assertTrue(new String(req.getBody(), StandardCharsets.UTF_8).startsWith("access_token=t+1&mobile=13800000000"));
		Map<String, String> headers = req.getHeaders();
		assertEquals("application/x-www-form-urlencoded", headers.get("Content-Type"));
		assertEquals("application/json", headers.get("Accept"));
		assertFalse(headers.get("User-Agent").isEmpty());
	}

	@Test
	public void anEmptyParameterMapSendsNoBody() throws Exception {
		assertEquals(null, request(new LinkedHashMap<String, String>()).getBody());
	}

	@Test
	public void aReplyThatIsNotAJsonObjectIsAnError() throws Exception {
		// parseNetworkResponse is protected and this test is in another package, so it is reached
		// by reflection, and setAccessible lets invoke call it.
		Method parse = JsonObjectPostRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
		parse.setAccessible(true);
		// The single-argument NetworkResponse carries only body bytes. A JSON object gives a
		// success Response, while "<html>" fails to parse and yields an error Response rather than
		// a thrown exception.
		Response<?> ok = (Response<?>) parse.invoke(request(null),
				new NetworkResponse("{\"errcode\":0}".getBytes(StandardCharsets.UTF_8)));
		Response<?> bad = (Response<?>) parse.invoke(request(null),
				new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)));
		assertTrue(ok.isSuccess());
		assertFalse(bad.isSuccess());
	}
}
