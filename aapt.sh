#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied into
# target/aar (classes into target/classes) and target/aar-test (into target/test-classes), makes R
# and the resource apk with aapt, and tells Robolectric where the app's manifest and resources are.
set -e
cd "$(dirname "$0")"
target=target
res=()
packages=()

unpack() { # aar, classes dir
    local dir=${1%.aar}
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # A jar that holds only META-INF makes unzip exit 11.
        [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
}

for aar in $target/aar/*.aar; do unpack "$aar" $target/classes; done
for aar in $target/aar-test/*.aar; do unpack "$aar" $target/test-classes; done

mkdir -p $target/generated-sources/r $target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.zalratix.jmg.employee
EOF
