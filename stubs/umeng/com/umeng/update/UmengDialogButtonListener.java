// Stand-in for the Umeng SDK class of this name.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
