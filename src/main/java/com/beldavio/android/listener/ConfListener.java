package com.beldavio.android.listener;

import com.bramerio.tree.bean.Node;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts the call and conference fragments; they cast their
 * activity to it.
 */
public interface ConfListener {

    /**
     * Creates a conference of the given type with the chosen members (may be null).
     */
    void onCreateConfTo(int confType, ArrayList<Node> members);

    /**
     * Starts the conference of the stored group with this uuid.
     */
    void onStartConf(String groupUuid);

    void showRecordLayout(boolean isShow);
}
