/*
 * Holds one shared instance with the current subject list and an activity reference, so separate
 * screens can read and replace them.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.List;

public class KdlxConst {
    private static final KdlxConst instance = new KdlxConst();
    public List<KdlxSubject> list;
    public BaseActivity activity;

    public static KdlxConst getInstance() {
        return instance;
    }
    private KdlxConst() {
    }
}
