/*
 * Forwards a 110 help request, given as JSON, to the /session/forwardSosInfo110ToPolice path. run
 * posts it through RequestFactory, with the ThreadHandler from setHandler receiving the reply.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 功能：把110求助信息转发给警员
 */

public class TransmitThread extends Thread {

    private Context context;
    private JSONObject jo;

    private ThreadHandler handler = null;

    public TransmitThread(Context context, JSONObject jo) {
        this.context = context;
        this.jo = jo;
    }

    /**
     * Call before start, since run copies this field into the request; otherwise a null handler is
     * passed on.
     */
    public void setHandler(ThreadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        RequestParameter requestParameter = new RequestParameter();
        requestParameter.setJson(jo);
        requestParameter.setHandler(handler);
        requestParameter.setPath("/session/forwardSosInfo110ToPolice");
        RequestFactory.RequestServerPostThread(requestParameter);
    }
}
