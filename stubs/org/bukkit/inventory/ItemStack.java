// Paper 26.3 stand-in, not Paper.
package org.bukkit.inventory;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }
    /**
     * Returns null when there is no meta, whereas Bukkit creates one.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean editMeta(Consumer<ItemMeta> editor) {
        if (meta == null) {
            meta = new ItemMeta();
        }
        editor.accept(meta);
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        if (meta != null) {
            // Copies only the display name, whereas Bukkit clones the whole meta.
            copy.editMeta(copied -> copied.displayName(meta.displayName()));
        }
        return copy;
    }
}
