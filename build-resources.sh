#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aar (their classes into target/classes or target/test-classes), compiles the app's and the
# libraries' resources with aapt v1 into R classes and a resource apk, and tells Robolectric where
# they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target x=$PWD/target/aar/unpacked
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
first=() rest=() packages=()
for scope in main test; do
    for aar in "$t"/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ $scope = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
        d=$x/$name
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/$([ $scope = main ] && echo classes || echo test-classes)"; fi
        done
        [ $scope = main ] && [ -d "$d/res" ] || continue
        # aapt v1 refuses <id name=".."/>, a format on an android: attr, and ids used before declared.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        if [ -s "$d/R.txt" ]; then
            mkdir -p "$d/res/values"
            { echo '<resources>'; awk '$2 == "id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/r-ids.xml"
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
        case $name in
            material-*) first=(-S "$d/res" "${first[@]}") ;;
            appcompat-resources-*) rest=(-S "$d/res" "${rest[@]}") ;;
            appcompat-*) first+=(-S "$d/res") ;;
            *) rest+=(-S "$d/res") ;;
        esac
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${first[@]}" "${rest[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.app.voicenotepadcalculator
EOF
