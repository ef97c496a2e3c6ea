package com.privavo.slsend.common.data.volley;

public class NetworkError extends VolleyError {
}
