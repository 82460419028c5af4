/*
 * Callback through which the file dialog reports the file that was chosen.
 */
package com.calralix.somsakd.repeatmp3player;

import java.io.File;

interface FileOpenDialogListener {
    /**
     * ファイルが選択された時に呼ばれる
     */
    void onFileSelected(File file);
}
