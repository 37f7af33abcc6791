/*
 * Builds a list of i PermissionEntity items for a permission screen, each with per set to isBle
 * and open set to true, and perType set by position. A count of 2 produces types "1" and "3"; any
 * other count numbers positions 0, 1 and 2 as "1", "2" and "3". A count of zero or less yields an
 * empty list.
 */
package com.beltenor.mechrevo.android.utils;

import com.beltenor.mechrevo.android.entity.PermissionEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class PermissionDataUtil {
    public static final int $stable = 0;
    @NotNull
    public static final PermissionDataUtil INSTANCE = new PermissionDataUtil();

    private PermissionDataUtil() {
    }

    @NotNull
    public static ArrayList<PermissionEntity> getPermissionData(int i, boolean isBle) {
        ArrayList<PermissionEntity> arrayList = new ArrayList<>();
        // With i == 2, position 1 gets "3", skipping "2", so the result is ["1", "3"].
        if (i == 2) {
            for (int i2 = 0; i2 < i; i2++) {
                PermissionEntity permissionEntity = new PermissionEntity();
                permissionEntity.setPer(isBle);
                permissionEntity.setOpen(true);
                if (i2 != 0) {
                    if (i2 == 1) {
                        permissionEntity.setPerType("3");
                    }
                } else {
                    permissionEntity.setPerType("1");
                }
                arrayList.add(permissionEntity);
            }
        } else {
            // For i == 3 the types are ["1", "2", "3"]; for i == 4 the fourth entity is added with
            // perType never set.
            for (int i3 = 0; i3 < i; i3++) {
                PermissionEntity permissionEntity2 = new PermissionEntity();
                permissionEntity2.setPer(isBle);
                permissionEntity2.setOpen(true);
                if (i3 != 0) {
                    if (i3 != 1) {
                        if (i3 == 2) {
                            permissionEntity2.setPerType("3");
                        }
                    } else {
                        permissionEntity2.setPerType("2");
                    }
                } else {
                    permissionEntity2.setPerType("1");
                }
                arrayList.add(permissionEntity2);
            }
        }
        return arrayList;
    }
}
