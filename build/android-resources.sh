#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by maven-dependency-plugin) and runs Debian's aapt:
# classes go to target/classes (test AARs' to target/test-aar-classes, on surefire's classpath), R.java
# for the app, the dictionary library and every AAR package to target/generated-sources/r, and the
# resource apk Robolectric loads to target/app-res.apk.
set -euo pipefail
AAPT=${1:-aapt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/aar-unpacked"

res_args=(-S src/main/res)
packages=com.welvotor.dictionarylibrary
for kind in main test; do
    [ -d "$T/aars/$kind" ] || continue
    [ "$kind" = main ] && classes="$T/classes" || classes="$T/test-aar-classes"
    for aar in "$T"/aars/"$kind"/*.aar; do
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"
        done
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 does not read aapt2's <id name="x"/> form
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    done
done

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" -A src/main/assets \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/app-res.apk"
