package com.privavo.slsend.common.data.volley;

public class ServerError extends VolleyError {
}
