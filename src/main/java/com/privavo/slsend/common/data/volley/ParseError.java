package com.privavo.slsend.common.data.volley;

public class ParseError extends VolleyError {
}
