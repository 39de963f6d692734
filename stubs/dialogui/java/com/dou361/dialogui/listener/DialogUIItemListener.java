// Stand-in for DialogUI's DialogUIItemListener: a tapped sheet item, or the button under the items.
package com.dou361.dialogui.listener;

public interface DialogUIItemListener {
    void onItemClick(CharSequence text, int position);

    void onBottomBtnClick();
}
