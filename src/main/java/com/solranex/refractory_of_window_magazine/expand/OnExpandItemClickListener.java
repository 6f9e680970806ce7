/*
 * Callback that receives a tapped child issue and its position in the flattened list.
 */
package com.solranex.refractory_of_window_magazine.expand;

import com.solranex.refractory_of_window_magazine.beans.GetJournalLists;

public interface OnExpandItemClickListener {
    public void expandChildItemClick(GetJournalLists.DataBean.MDataBean item, int position);
}
