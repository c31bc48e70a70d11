package com.brivirel.notepad.config;

import com.a.b.a.j;
import com.a.b.a.n;
import com.a.b.u;
import com.a.b.v;
import com.a.b.w;

import java.io.UnsupportedEncodingException;

class InterstitialConfRequest extends n<InterstitialConf> {

    final InterstitialConfLoader loader;

    InterstitialConfRequest(InterstitialConfLoader loader, int method, String url, String requestBody, w<InterstitialConf> listener, v errorListener) {
        super(method, url, requestBody, listener, errorListener);

        this.loader = loader;
    }

    @Override
    protected u<InterstitialConf> a(com.a.b.n response) {
        String parsed;
        try {
            parsed = new String(response.b, j.a(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        return u.a(loader.parseConf(parsed), j.a(response));
    }
}
