#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar and target/aar-test,
# puts their classes on the class paths and runs aapt once: the R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
unpack() { # $1 aar, $2 classes folder
    local d=$T/aar-x/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
