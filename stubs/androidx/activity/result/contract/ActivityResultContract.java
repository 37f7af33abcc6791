// Stand-in for androidx.activity.result.contract.ActivityResultContract (androidx.activity, not served on Maven Central).
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

/** Turns an input into the Intent to launch, and the returned code and Intent into an output. */
public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
