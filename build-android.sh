#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class paths, builds R and the resource table with
# Debian's aapt, and compiles the GameAnalytics stand-in's native library (see stubs/).
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/native
res_args=() packages=()
for dir in aar:classes aar-test:test-classes; do
    for aar in $t/${dir%%:*}/*.aar; do
        [ -e "$aar" ] || continue
        out=$t/unpacked/$(basename "$aar" .aar)
        rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $t/${dir#*:} -x 'META-INF/*' 2>/dev/null || true
        done
        if [ "${dir%%:*}" = aar ] && [ -d "$out/res" ]; then
            res_args+=(-S "$out/res")
            packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
gcc -shared -fPIC -o $t/native/libGameAnalytics.so stubs/native/GameAnalytics.c
