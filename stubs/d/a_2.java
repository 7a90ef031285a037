// Stand-in for AndroidX's ActivityResult (not served here): a the result code, b the data.
package d;

import android.content.Intent;

public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }
}
