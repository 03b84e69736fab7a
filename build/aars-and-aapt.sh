#!/bin/bash
# Puts the AARs' classes on the class paths and runs Debian's aapt: R.java for the app and
# the libraries (final constants) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/aapt

unpack() { # $1 aar, $2 classes dir
  local d=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s{<attr\b[^>]*name="android:[^>]*>}{(my $t = $&) =~ s/\s+format="[^"]*"//; $t}ge' {} +
    fi
  fi
  echo "$d"
}

main=$(tr ':' '\n' < $T/aars-main.txt | grep '\.aar$' || true)
test=$(tr ':' '\n' < $T/aars-test.txt | grep '\.aar$' || true)
res=(); pkgs=()
for a in $main; do
  d=$(unpack "$a" $T/classes)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for a in $test; do echo "$main" | grep -qxF "$a" || unpack "$a" $T/test-classes >/dev/null; done

# aapt v1 rejects @id/x before its @+id/x: a last overlay declares every id the libraries' layouts name
ids=$T/aars/_ids/res/values; mkdir -p $ids
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aars/*/res/layout* 2>/dev/null | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
  echo '</resources>'; } > $ids/ids.xml

rm -rf $T/generated-sources/aapt/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -S $T/aars/_ids/res -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/aapt -F $T/resources.ap_

# the compile class path, for compiling outside Maven
echo "$PWD/$T/classes:$(cat $T/jars-main.txt)" > $T/cp.txt
