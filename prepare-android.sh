#!/usr/bin/env bash
# Does what Gradle's Android plugin would, for Maven and Robolectric: fetches @capacitor/android, puts the
# AARs' classes on the class path (target/classes), and builds the resource apk, R classes and assets with aapt.
set -euo pipefail
npm install --no-audit --no-fund
capacitor=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/assets target/r
mkdir -p target/classes target/r target/assets
cp -r src/main/assets/. "$capacitor/assets/." target/assets/
resources=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android
for file in target/aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
    [ -d "$aar/res" ] || continue
    # aapt 1 reads neither <id name="x"/> nor attributes newer than its framework (API 29).
    find "$aar/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
    resources+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${resources[@]}" -A target/assets -m -J target/r --extra-packages "$packages" -F target/resources.ap_
# The app's own R.java is kept in src/main/java.
rm target/r/holm/laue/app/R.java
