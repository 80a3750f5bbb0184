#!/usr/bin/env python3
"""Stand-in for cimv2.vbs, the script that dumps every instance of one WMI class of root\\cimv2:
`cimv2.vbs /WMI_CLASS:<class> [/KEY:<property>]`. It answers from the stand-in machine's
wmi/root/cimv2/<Class>.txt: per instance a `Key=<value of the /KEY property>` line when /KEY is
given, then a `Name=<property>` and a `Value=<value>` line for each property. An unknown class is
reported on stderr with WMI's "Invalid class" error and exit code 1."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "bin"))
import winmachine


def main(args):
    options = {}
    for arg in args:
        name, _, value = arg.lstrip("/").partition(":")
        options[name.upper()] = value
    folder = winmachine.machine_file("wmi", "root", "cimv2")
    wanted = options.get("WMI_CLASS", "").lower() + ".txt"
    found = [f[:-4] for f in (os.listdir(folder) if os.path.isdir(folder) else []) if f.lower() == wanted]
    if not found:
        sys.stderr.write("SWbemServicesEx: Invalid class (0x80041010)\r\n")
        sys.exit(1)
    out = []
    for instance in winmachine.read_wmi("root/cimv2", found[0]):
        if "KEY" in options:
            keys = [v for n, v in instance.items() if n.lower() == options["KEY"].lower()]
            out.append("Key=%s" % (keys[0] if keys else ""))
        for name, value in instance.items():
            out.append("Name=%s" % name)
            out.append("Value=%s" % value)
    sys.stdout.write("".join(line + "\r\n" for line in out))


main(sys.argv[1:])
