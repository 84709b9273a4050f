#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that
# maven-dependency-plugin copied (classes onto the class paths, res/ for aapt), links the
# resources with Debian's aapt into R.java and a resource .ap_, and tells Robolectric where
# they are. Run by exec-maven-plugin at generate-sources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-res" "$t/generated-sources/r" && mkdir -p "$t/aar-res/ids/values" "$t/generated-sources/r" \
    "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"
res_args=() packages=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar) dir=$t/aar-res/$name
    out=$t/test-classes
    [ -e "$t/aar/main/$name.aar" ] && out=$t/classes
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$out"; done
    [ "$out" = "$t/classes" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] || continue
    res_args+=(-S "$dir/res")
    # aapt v1 reads neither <id name=...> nor a format on a redeclared android: attribute.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
done
# Ids that library layouts use as @id/x before any @+id/x declares them.
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$t"/aar-res/*/res/layout* 2>/dev/null | sort -u |
        sed 's#@id/\(.*\)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$t/aar-res/ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'dev.galrolor.corwfpro' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -S "$t/aar-res/ids" -A "$t/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --custom-package dev.galrolor.corwfpro \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=dev.galrolor.corwfpro
PROPS
