package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A custom log of the host app: its type name and its body.
 */
public interface INxLog {

    Map getNxLogBody();

    String getTypeName();
}
