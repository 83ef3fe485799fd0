/* Stand-in for a library the SDK's engine links against (c++_shared, json, sqlite3, crypto, ssl, curl, ffmpeg, ...): empty. */
