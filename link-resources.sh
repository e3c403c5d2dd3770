#!/usr/bin/env bash
# Run by Maven: puts the AARs' classes on the class path, links the app's, Capacitor's and the
# AARs' resources with Debian's aapt, and tells Robolectric where the linked app lies.
set -euo pipefail
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/aar-x target/r
mkdir -p target/r target/aar-x target/classes target/test-classes/com/android/tools
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] || continue
    # Debian's aapt (v1) knows no -v31 folders and no <id name=...> element.
    rm -rf "$dir"/res/*-v31
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$packages" -A src/main/assets -A $cap/assets \
    -I /usr/share/android-framework-res/framework-res.apk -m -J target/r -F target/app.ap_
# The app's own R.java stays the one in src/main/java.
rm target/r/com/renralix/client/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.ap_" \
    > target/test-classes/com/android/tools/test_config.properties
