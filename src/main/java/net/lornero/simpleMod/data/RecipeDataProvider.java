/*
 * Generates shaped crafting recipes for the mod's alarm blocks during data generation. The
 * inherited provider calls the overridden method with a writer, and each builder chain hands its
 * finished recipe to that writer. Eight coloured alarms share one layout and differ only in the
 * item bound to '#'. The alarm control block gets two layouts that differ only in the top and
 * bottom middle cells.
 */
package net.lornero.simpleMod.data;

import java.util.function.Consumer;

import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Items;

/**
 * Holds no state of its own; all output goes through the writer passed to the recipe method.
 */
public class RecipeDataProvider extends RecipeProvider {

    public RecipeDataProvider(PackOutput pOutput) {
        super(pOutput);
    }

    /**
     * Lets callers that hold only a generator build the provider; it delegates to the pack-output
     * constructor, so both paths end in the same superclass setup.
     */
    public RecipeDataProvider(DataGenerator generator) {
        this(generator.getPackOutput());
    }


    /**
     * Each chain below sets the result and category, lists three rows of three characters, binds
     * every character used in those rows to an item, adds an unlock criterion and saves through
     * pWriter. The order of the binding calls does not matter, but each symbol in the rows needs
     * exactly one binding.
     */
    @Override
    protected void m_245200_(Consumer<FinishedRecipe> pWriter) {

        // In the "###", "#R#", "BiB" layout the nine cells split as five '#', one 'R', two 'B' and
        // one 'i'. The criterion is tied to the same item as 'i', so the recipe unlocks once a
        // player holds that item.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.RED_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42174_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        // Same layout and shared 'R', 'B' and 'i' items as above; only the '#' item and the result
        // change. A new colour means copying one block and changing those two values.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.BLUE_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42171_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.PURPLE_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42222_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.GREEN_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42173_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.YELLOW_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42216_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.PINK_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42218_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.ORANGE_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42213_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.CYAN_ALARM.get())
                .m_126130_("###")
                .m_126130_("#R#")
                .m_126130_("BiB")
                .m_126127_('#', Items.f_42221_)
                .m_126127_('R', Items.f_42105_)
                .m_126127_('B', Items.f_42498_)
                .m_126127_('i', Items.f_42416_)
                .m_126132_("has_iron",m_125977_(Items.f_42416_))
                .m_176498_(pWriter);

        // This layout uses six '#', two 'B' and one 'R', and its criterion follows the item bound
        // to 'R'. It is saved with the writer alone, so its id comes from the result block. The
        // next recipe has the same result, which is why it passes an explicit id instead.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.ALARM_CONTROL.get())
                  .m_126130_("#B#")
                  .m_126130_("#R#")
                  .m_126130_("#B#")

                  .m_126127_('#', Items.f_42314_)
                  .m_126127_('B', Items.f_42494_)
                  .m_126127_('R', Items.f_41978_)

                  .m_126132_("has_redstone_torch",m_125977_(Items.f_41978_))
                  .m_176498_(pWriter);

        // Alternate recipe for the same block, saved under its own id
        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, AlarmsModBlocks.ALARM_CONTROL.get())
                .m_126130_("#L#")
                .m_126130_("#R#")
                .m_126130_("#L#")

                .m_126127_('#', Items.f_42314_)
                .m_126127_('L', Items.f_42534_)
                .m_126127_('R', Items.f_41978_)

                .m_126132_("has_redstone_torch",m_125977_(Items.f_41978_))
                .m_176500_(pWriter, "asterionalarms:alarm_control_alt");

    }
}
