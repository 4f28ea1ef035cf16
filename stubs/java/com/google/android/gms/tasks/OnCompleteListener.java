// Stand-in for Google Play services' task listener (Play services need the Play services app of a phone).
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
