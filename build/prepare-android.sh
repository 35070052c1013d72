#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the
# AARs into target/aars/main (the app's) and target/aars/test (test only).
# - unpacks each AAR; its classes.jar and libs/*.jar go into target/classes (or target/test-classes),
#   which javac and surefire already have on their classpaths;
# - runs Debian's aapt over the app's resources and the AARs' resources: R.java for the app and for
#   every AAR package with an R.txt into target/generated-sources/r, and target/resources.ap_ for
#   Robolectric (see src/test/resources/com/android/tools/test_config.properties).
# Usage: bash build/prepare-android.sh [target-dir]
set -euo pipefail

target=${1:-target}
framework_res=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r

for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "prepare-android: '$tool' not found (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$framework_res" ] || { echo "prepare-android: $framework_res missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
app_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -n1 | cut -d'"' -f2)

for kind in main test; do
    if [ "$kind" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$kind/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt (v1) does not know <id name="x"/> (lifecycle, savedstate): write it the old way.
            find "$dir/res" -path '*/values*/*.xml' -exec \
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -f "$dir/R.txt" ]; then
            pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
            [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# The app's own -S comes first so that its values win over the libraries'.
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    "${app_res[@]}" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$framework_res" \
    -J "$gen" \
    -F "$target/resources.ap_"

# maven-dependency-plugin never deletes old copies: remove them so a changed version leaves no
# second AAR behind next run.
rm -rf "$target/aars"
echo "prepare-android: $(ls "$unpacked/main" 2>/dev/null | wc -l) app AARs, $(ls "$unpacked/test" 2>/dev/null | wc -l) test AARs; R for $app_package${extra:+:$extra}"
