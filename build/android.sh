#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar and puts their classes
# on the class paths, then runs aapt over the app's and the AARs' resources: R classes for the app, the
# in-house packages and every library, and the resource APK that Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
res=()
pkgs=com.dalnolin.pseudo:com.lorsatia.tbird
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-x/$name
    unzip -qo "$aar" -d "$d"
    case $name in
        monitor|espresso-idling-resource) dest=$t/test-classes ;;
        *) dest=$t/classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d "$dest" '*.class'; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs=$pkgs:$pkg
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither android:lStar nor <id name="x"/>
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m -J "$t/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
    "${res[@]}" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.orange.onekeylockscreen
PROPS
