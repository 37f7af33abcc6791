/*
 * Small helpers for user feedback and logging: showToast shows a long toast, and both er overloads
 * log at error level through L.e with a "[File Lnn]method" tag taken from a stack frame.
 */
package com.beltenor.mechrevo.android.net;

import android.content.Context;
import android.widget.Toast;

import com.beltenor.common.L;

public class Gen
{
    public static void showToast(Context ctx, String txt)
    {
        Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();
    }

    public static void er(String txt)
    {
        // Frame 3 of the current thread's trace is used as the call site that invoked er.
        StackTraceElement [] trace = Thread.currentThread().getStackTrace();
        String caller = "[" + trace[3].getFileName() + " L" + trace[3].getLineNumber() + "]" + trace[3].getMethodName();
        L.e("============ " + caller, txt);
    }

    public static void er(Exception e)
    {
        // Frame 1 of the exception's own recorded trace names the location in the tag.
        StackTraceElement [] ae = e.getStackTrace();
        String caller = "[" + ae[1].getFileName() + " L" + ae[1].getLineNumber() + "]" + ae[1].getMethodName();
        L.e("============ " + caller, e.toString());
    }
}
