#!/bin/sh
# Builds the native stand-ins into $1 (the tests' java.library.path), with gcc and the JDK's JNI headers in $2.
set -e
out=$1; jdk=$2; here=$(dirname "$0")
mkdir -p "$out"
cc() { gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$2.so" "$here/$1"; }
for lib in BratetixMedia_CacheManager BratetixMedia_Server BratetixMedia_VWM cpufeatures TMAMEnc; do cc $lib.c $lib; done
for v in 17 18 19 21; do cc BratetixMedia_Player.c BratetixMedia_Player_$v; done
for lib in c++_shared json sqlite3 crypto ssl curl StorageMgr UniversalCharDetector sonic microhttpd xml2 dash \
    ffmpeg avutil avcodec avfilter avformat swresample swscale; do cc empty.c "$lib"; done
