#!/bin/bash
# Build step run by Maven: unpacks the AARs, compiles all resources into R and target/resources.ap_
# with Debian's aapt, writes Robolectric's test config and the stub club server's TLS key.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  # Robolectric's own AAR belongs on the test class path only.
  case $aar in */monitor-*|*/espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id> tag.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.psapp_wellsportclub\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
if [ ! -f "$t/trust.p12" ]; then
  k="-storetype PKCS12 -storepass stubpass"
  keytool -genkeypair -keystore "$t/stub.p12" $k -alias stub -keyalg RSA -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
  keytool -exportcert -keystore "$t/stub.p12" $k -alias stub -file "$t/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$t/trust.p12" $k -alias stub -file "$t/stub.cer" >/dev/null 2>&1
fi
