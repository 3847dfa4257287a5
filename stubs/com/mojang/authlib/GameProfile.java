// Paper 26.3 stand-in, not Paper.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
