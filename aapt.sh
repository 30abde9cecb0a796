#!/usr/bin/env bash
# Installs Debian's aapt, android-framework-res and unzip when missing, unpacks the aar dependencies
# (copied to target/aar by Maven) and runs aapt to make R for the app and each library package, and
# the resource apk Robolectric loads (target/resources.ap_).
set -euo pipefail
missing=()
for package in aapt android-framework-res unzip; do
    dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
done
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
cd target
rm -rf aar-classes generated-sources/r && mkdir -p aar-classes generated-sources/r
packages=() resources=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d aar-classes
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && resources+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
