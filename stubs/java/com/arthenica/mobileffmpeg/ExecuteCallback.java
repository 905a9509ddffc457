// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg, not served): told the exit code of an
// asynchronous FFmpeg run.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
