#!/bin/bash
# Unpacks the AARs, puts their classes on the class path and builds R and the resource package with aapt.
set -e
cd target
# Start from the library classes alone, so no class of an earlier build stands in for a file left out of this one.
rm -rf classes
for f in aar/*.aar; do d=${f%.aar}; mkdir -p $d classes; (cd $d && jar xf ../$(basename $f)); if [ -f $d/classes.jar ]; then (cd classes && jar xf ../$d/classes.jar); fi; done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(for d in aar/*/res; do [ -d $d ] && echo -S $d; done) \
  $([ -d ../src/main/assets ] && echo -A ../src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages com.bridania.master:$(for m in aar/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' $m | cut -d'"' -f2; done | paste -sd:)
