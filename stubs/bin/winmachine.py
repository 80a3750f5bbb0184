"""Shared parsing for the stand-ins of the Windows machine.

The machine's state is a folder: $STUB_MACHINE, by default stubs/machine/. It holds registry.reg (the
registry in the text form `reg export` writes), wmi/<namespace>/<Class>.txt (WMI instances in the
`wmic ... /format:list` form), env.txt (the environment, NAME=value lines) and one plain file per
other kind of state.
"""
import os
import re
import sys

STUBS = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))

HIVES = {"HKLM": "HKEY_LOCAL_MACHINE", "HKCU": "HKEY_CURRENT_USER", "HKCR": "HKEY_CLASSES_ROOT",
         "HKU": "HKEY_USERS", "HKCC": "HKEY_CURRENT_CONFIG"}


def machine_dir():
    return os.environ.get("STUB_MACHINE") or os.path.join(STUBS, "machine")


def machine_file(*parts):
    return os.path.join(machine_dir(), *parts)


def canonical_key(key):
    """The key path with its hive spelled out and no trailing backslash."""
    key = key.strip().rstrip("\\")
    hive, _, rest = key.partition("\\")
    hive = HIVES.get(hive.upper(), hive.upper())
    return hive + ("\\" + rest if rest else "")


def view32(key):
    """The canonical key as a 32-bit program on 64-bit Windows sees it: HKLM\\SOFTWARE's subkeys
    under WOW6432Node."""
    parts = key.split("\\")
    if parts[0] == "HKEY_LOCAL_MACHINE" and len(parts) > 1 and parts[1].upper() == "SOFTWARE" \
            and (len(parts) == 2 or parts[2].upper() != "WOW6432NODE"):
        return "\\".join(parts[:2] + ["WOW6432Node"] + parts[2:])
    return key


def _hex_bytes(text):
    text = text.replace("\\", "").replace("\n", "").replace(" ", "")
    return bytes(int(b, 16) for b in text.split(",") if b)


def _utf16(data):
    return data.decode("utf-16-le")


def _value(raw):
    """(type, data) of one value as reg export writes it."""
    if raw.startswith('"'):
        return "REG_SZ", re.sub(r'\\(.)', r'\1', raw[1:-1])
    if raw.startswith("dword:"):
        return "REG_DWORD", int(raw[6:], 16)
    kind, _, text = raw.partition(":")
    data = _hex_bytes(text)
    if kind == "hex":
        return "REG_BINARY", data
    code = int(kind[4:-1], 16)
    if code == 2:
        return "REG_EXPAND_SZ", _utf16(data).rstrip("\0")
    if code == 7:
        return "REG_MULTI_SZ", [s for s in _utf16(data).rstrip("\0").split("\0")] if data.strip(b"\0") else []
    if code == 4:
        return "REG_DWORD", int.from_bytes(data, "little")
    if code == 0xb:
        return "REG_QWORD", int.from_bytes(data, "little")
    return "REG_NONE", data


def load_registry():
    """Upper-cased key path -> (key path, {upper-cased value name: (name, type, data)}), in file order."""
    keys = {}
    current = None
    with open(machine_file("registry.reg"), encoding="utf-8") as f:
        text = f.read().replace("\\\n", "")
    for line in text.splitlines():
        line = line.strip()
        if line.startswith("[") and line.endswith("]"):
            path = canonical_key(line[1:-1])
            current = keys.setdefault(path.upper(), (path, {}))[1]
        elif current is not None and "=" in line and not line.startswith(";"):
            match = re.match(r'(@|"(?:[^"\\]|\\.)*")=(.*)$', line)
            name = "(Default)" if match.group(1) == "@" else re.sub(r'\\(.)', r'\1', match.group(1)[1:-1])
            current[name.upper()] = (name,) + _value(match.group(2))
    # A key holds its ancestors too, as in the registry.
    for upper, (path, _) in list(keys.items()):
        parts = path.split("\\")
        for i in range(1, len(parts)):
            parent = "\\".join(parts[:i])
            keys.setdefault(parent.upper(), (parent, {}))
    return keys


def subkeys(keys, path):
    """Full paths of the direct subkeys of path, in file order."""
    prefix = path.upper() + "\\"
    return [p for u, (p, _) in keys.items() if u.startswith(prefix) and "\\" not in u[len(prefix):]]


def reg_text(kind, data):
    """A value's data as `reg query` prints it."""
    if kind in ("REG_DWORD", "REG_QWORD"):
        return "0x%x" % data
    if kind == "REG_MULTI_SZ":
        return "\\0".join(data)
    if kind in ("REG_BINARY", "REG_NONE"):
        return data.hex().upper()
    return data


def read_env():
    """The machine's environment, name -> value."""
    env = {}
    with open(machine_file("env.txt"), encoding="utf-8") as f:
        for line in f:
            name, sep, value = line.rstrip("\n").partition("=")
            if sep:
                env[name] = value
    return env


def expand(text, env=None):
    """%NAME% replaced by the environment's value, case-insensitively; unknown names stay."""
    env = read_env() if env is None else env
    upper = {k.upper(): v for k, v in env.items()}
    return re.sub(r"%([^%]+)%", lambda m: upper.get(m.group(1).upper(), m.group(0)), text)


def read_wmi(namespace, cls):
    """Instances of a WMI class, each a dict of property -> text, from wmi/<namespace>/<Class>.txt."""
    path = machine_file("wmi", *namespace.replace("\\", "/").lower().split("/"), cls + ".txt")
    instances, current = [], {}
    if not os.path.exists(path):
        return None
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\r\n")
            if not line.strip():
                if current:
                    instances.append(current)
                current = {}
                continue
            name, _, value = line.partition("=")
            current[name] = value
    if current:
        instances.append(current)
    return instances


def write_unicode(text, stream=None, spare=True):
    """Writes text as the helpers read with the "Unicode" charset: a BOM, one character the caller
    throws away (a second BOM) unless spare is false, then UTF-16LE; to standard output unless
    another stream is given."""
    stream = stream or sys.stdout
    stream.buffer.write(b"\xff\xfe" + (("\ufeff" if spare else "") + text).encode("utf-16-le"))
    stream.buffer.flush()


def read_accounts():
    """The accounts of accounts.txt (NAME|KIND|SID lines), each a (name, kind, sid) tuple, in file order."""
    accounts = []
    with open(machine_file("accounts.txt"), encoding="utf-8") as f:
        for line in f:
            if line.strip() and not line.startswith("#"):
                name, kind, sid = line.rstrip("\r\n").split("|")
                accounts.append((name, kind, sid))
    return accounts


def read_groups():
    """The groups of groups.txt: a NAME|SCOPE|TYPE|COMMENT line, then the members' names indented;
    each group a dict with name, scope, type, comment and members, in file order."""
    groups = []
    with open(machine_file("groups.txt"), encoding="utf-8") as f:
        for line in f:
            if not line.strip() or line.startswith("#"):
                continue
            if line[0].isspace():
                groups[-1]["members"].append(line.strip())
                continue
            name, scope, kind, comment = line.rstrip("\r\n").split("|", 3)
            groups.append({"name": name, "scope": scope, "type": kind, "comment": comment, "members": []})
    return groups
