/*
 * Routes each Req result to a subclass handler named from the act tag, so act "login" invokes
 * public do_login(Msg).
 */
package com.beltenor.mechrevo.android.utils;

import com.beltenor.mechrevo.android.net.Gen;
import com.beltenor.mechrevo.android.net.Msg;
import com.beltenor.mechrevo.android.net.ReqEnd;

public abstract class BaseReqEnd implements ReqEnd {
    /* Dispatches by reflection to a public method "do_<op>(Msg)" of the subclass. */
    @Override
    public void onEnd(String op, Msg resp) {
        // A null Msg is dropped without calling any handler.
        if (resp == null) {
            return;
        }
        String mp = "do_" + op;
        Gen.er(mp);
        // getMethod finds only public methods; a missing handler or an exception thrown inside one
        // is logged through Gen.er and never rethrown.
        try {
            getClass().getMethod(mp, Msg.class).invoke(this, resp);
        } catch (NoSuchMethodException e) {
            Gen.er(e);
        } catch (Exception e2) {
            Gen.er(e2);
        }
    }
}
