/*
 * Orders browser package names for launch: deduplicated and alphabetical, then Chrome moved first,
 * then the default package moved ahead of it.
 */
package com.renralix.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

final class BrowserPreference {
    private BrowserPreference() {}

    static List<String> orderedPackages(Collection<String> installed, String defaultPackage) {
        var packages = new ArrayList<>(new TreeSet<>(installed));
        prefer(packages, "com.android.chrome");
        prefer(packages, defaultPackage);
        return packages;
    }

    private static void prefer(List<String> packages, String packageName) {
        int index = packages.indexOf(packageName);
        // A name that is absent (-1) or already first (0), including a null default, leaves the
        // order unchanged.
        if (index > 0) {
            packages.remove(index);
            packages.add(0, packageName);
        }
    }
}
