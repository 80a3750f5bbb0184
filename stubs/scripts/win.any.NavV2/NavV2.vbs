#!/usr/bin/env python3
"""Stand-in for NavV2.vbs: `NavV2.vbs /FILEPATH:"<file>"` prints the file's version from the stand-in
machine's fileversions.txt, or `ERROR: ...` when the file is not there; `NavV2.vbs /PROC_NAME:<image>`
prints `Value Property <image>` when the image runs (processes.txt), else `INFO: The process is not
running`. The command line comes split at blanks, with its quotes: the words are joined again."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "bin"))
import winmachine


def lines(name):
    if not os.path.exists(winmachine.machine_file(name)):
        return []
    with open(winmachine.machine_file(name), encoding="utf-8") as f:
        return [line.rstrip("\r\n") for line in f if line.strip()]


def main(args):
    option, _, value = " ".join(args).replace('"', "").partition(":")
    if option.upper() == "/FILEPATH":
        versions = [l.split("|")[1] for l in lines("fileversions.txt") if l.split("|")[0].lower() == value.lower()]
        print(versions[0] if versions else "ERROR: The file %s was not found." % value)
    elif option.upper() == "/PROC_NAME":
        running = [l.strip() for l in lines("processes.txt") if l.strip().lower() == value.lower()]
        print("Value Property %s" % running[0] if running else "INFO: The process is not running")
    else:
        print("Input Error: Unknown option \"%s\"." % option)
        sys.exit(1)


main(sys.argv[1:])
