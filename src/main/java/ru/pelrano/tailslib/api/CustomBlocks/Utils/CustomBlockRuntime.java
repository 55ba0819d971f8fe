/*
 * Mutable link from a world block to its custom block definition and owner UUID, with fluent
 * chained setters and equals/hashCode over all three fields.
 */
package ru.pelrano.tailslib.api.CustomBlocks.Utils;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

import org.bukkit.block.Block;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;

@Data
@AllArgsConstructor
@Accessors(fluent = true, chain = true)
public final class CustomBlockRuntime {

    private Block block;
    private CustomBlock customBlock;
    private UUID ownerUuid;

}
