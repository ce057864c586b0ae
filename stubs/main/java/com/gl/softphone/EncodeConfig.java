// Stand-in for the native media engine's codec entry (com.gl.softphone, a device library not
// served here): one audio codec and whether it is enabled.
package com.gl.softphone;

public class EncodeConfig {
    public int pltype;
    public String plname;
    public int enabled;
}
