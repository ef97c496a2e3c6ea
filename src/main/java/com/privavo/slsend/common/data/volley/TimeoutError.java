package com.privavo.slsend.common.data.volley;

public class TimeoutError extends VolleyError {
}
