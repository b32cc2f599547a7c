/*
 * Checks that local data is in place: every listed directory exists and is non-empty, and the
 * database file exists.
 */
package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.util.List;

public class CAI_CheckData {

    /**
     * 方法具体说明:检查本地数据是否存在
     */
    public boolean checkData(List<String> directoryList, String dataSQL) {
        boolean flag;
        File file;

        // Returns false at the first path that is missing, is not a directory, or lists no
        // entries; an empty list skips straight to the dataSQL existence check.
        for (int i = 0; i < directoryList.size(); i++) {

            file = new File(directoryList.get(i));

            if (!file.exists()) {

                flag = false;
                return flag;
            } else {
                if (!file.isDirectory()) {
                    flag = false;
                    return flag;
                } else {
                    if (file.list().length <= 0) {
                        flag = false;
                        return flag;
                    }
                }
            }
        }

        file = new File(dataSQL);

        flag = file.exists();

        return flag;
    }
}
