// Stand-in for the AMap search SDK's SuggestionCity: a city where a failed search would find places (the stand-in suggests none).
package com.amap.api.services.core;

public class SuggestionCity {
}
