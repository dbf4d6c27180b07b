// Stand-in for the sign-in service's callback: the service's own module can't be had here.
package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Answer of a sign-in service call: resultCode 0 is success, the Bundle carries the details.
 */
public interface NPAuthListener {
    void onResult(int resultCode, String result, Bundle bundle);
}
