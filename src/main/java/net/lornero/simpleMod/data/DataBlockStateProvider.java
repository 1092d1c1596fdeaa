/*
 * Generates blockstate and item model JSON for the alarm blocks during Forge data generation.
 * registerStatesAndModels is the entry point, and every block it handles goes through the
 * multipart helper. That helper loads an existing base model and its "_lit" sibling under the
 * block's "block/" path, then adds one part for each pair of direction and lit value. The other
 * helpers build variant or multipart states for other block layouts. They share the blockLoc path
 * rule and the getXRotation/getYRotation tables. Models are looked up with
 * models().getExistingFile, so the referenced model files are expected to exist already.
 */
package net.lornero.simpleMod.data;

import java.util.function.Function;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.AlarmControlBlock;
import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.minecraft.core.Direction;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@SuppressWarnings({"DataFlowIssue", "PointlessBooleanExpression"})
public class DataBlockStateProvider extends BlockStateProvider {
    // Shared empty array that makeIgnore returns when no properties are passed, so
    // forAllStatesExcept always gets a non-null array.
    private final Property<?>[] IGNORE_LATEX = new Property[0];

    // Output goes to the generator's pack output under the mod id "asterionalarms". The helper
    // checks that referenced model files exist.
    public DataBlockStateProvider(DataGenerator gen, ExistingFileHelper exFileHelper) {
        super(gen.getPackOutput(), "asterionalarms", exFileHelper);
    }

    // Every call below passes false for generateItemModel, so this method writes block states only
    // and no item models.
    @Override
    protected void registerStatesAndModels() {
        // Fire Alarms LITS
        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.RED_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for red
        
        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.BLUE_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for blue

        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.PURPLE_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for purple

        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.GREEN_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for green

        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.YELLOW_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for yellow

        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.PINK_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for pink

        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.ORANGE_ALARM,
                AlarmBlock.ACTIVE,
                false); // No item model for orange

        // Alarm Control
        generateBlockStateWithFacingAndLitMultiPart(
                (RegistryObject<? extends Block>) AlarmsModBlocks.ALARM_CONTROL,
                AlarmControlBlock.POWERED,
                false); // No item model for alarm control
    }

    // Returns the shared empty array for null or empty input. Otherwise it copies the given
    // properties into the front of a new array.
    private Property<?>[] makeIgnore(Property<?> ... ignore){
        if(ignore == null || ignore.length == 0){
            return IGNORE_LATEX;
        }
        Property<?>[] ret = new Property[ignore.length + 1];
        System.arraycopy(ignore, 0, ret, 0, ignore.length);
        return ret;
    }

/*
    MINECRAFT BLOCK REFERENCE TABLE (Direction = Where the block is placed on)
    Direction.DOWN  -> BOTTOM Texture | X rotation: 270 | Y rotation: 0
    Direction.UP    -> TOP    Texture | X rotation: 90  | Y rotation: 0
    Direction.NORTH -> FRONT  Texture | X rotation: 0   | Y rotation: 180
    Direction.SOUTH -> BACK   Texture | X rotation: 0   | Y rotation: 0
    Direction.WEST  -> RIGHT  Texture | X rotation: 0   | Y rotation: 90
    Direction.EAST  -> LEFT   Texture | X rotation: 0   | Y rotation: 270
*/
    private void generateBlockStateWithFacingAndLit(
            RegistryObject<? extends Block> block,
            BooleanProperty litProperty) {
        
        // Builds one variant per state. The model is lit or unlit depending on litProperty, and it
        // is rotated by the direction taken from the state. For example, a lit state facing EAST
        // gets the _lit model with x 0 and y 270. An item model parented to the unlit model is
        // always written.
        Block target = block.get();
        ResourceLocation baseLoc = blockLoc(block.getId());
        ModelFile.ExistingModelFile unlitModel = models().getExistingFile(baseLoc);
        // The lit model sits beside the base model with "_lit" appended to the path, so block/x
        // becomes block/x_lit.
        ModelFile.ExistingModelFile litModel = models().getExistingFile(new ResourceLocation(baseLoc.m_135827_(), baseLoc.m_135815_() + "_lit"));

        getVariantBuilder(target).forAllStates(state -> {
            Direction facing = null;
            // Tests f_61372_ with m_61138_ first and reads it only if that holds; otherwise it
            // tries f_61374_. If neither holds, facing stays null and the model stays unrotated at
            // 0/0.
            if (state.m_61138_(BlockStateProperties.f_61372_)) {
                facing = state.m_61143_(BlockStateProperties.f_61372_);
            } else if (state.m_61138_(BlockStateProperties.f_61374_)) {
                facing = state.m_61143_(BlockStateProperties.f_61374_);
            }

            int xRot = 0;
            int yRot = 0;
            
            if (facing != null) {
                xRot = switch (facing) {
                    case DOWN -> 270;
                    case UP -> 90;
                    default -> 0;
                };

                yRot = switch (facing) {
                    case NORTH -> 180;
                    case SOUTH -> 0;
                    case EAST  -> 270;
                    case WEST  -> 90;
                    default -> 0;
                };
            }

            // litProperty is read from every state to choose between the two model files.
            boolean isLit = state.m_61143_(litProperty);
            ModelFile model = isLit ? litModel : unlitModel;
            // Arguments are model, x rotation, y rotation, uvLock off and weight 1.
            return new ConfiguredModel[] { new ConfiguredModel(model, xRot, yRot, false, 1) };
                });

        itemModels().getBuilder(ForgeRegistries.ITEMS.getKey(target.m_5456_()).m_135815_())
                .parent(unlitModel);
    }

    // Writes a multipart state instead of variants: twelve parts, two for each of the six
    // directions. Each part's condition is a facing value on f_61372_ combined with one lit value.
    // A state with a given facing and lit value therefore matches exactly one part. Rotations come
    // from the switch below, not from the reference table above.
    private void generateBlockStateWithFacingAndLitMultiPart(
            RegistryObject<? extends Block> block,
            BooleanProperty litProperty,
            boolean generateItemModel) {
        
        Block target = block.get();
        ResourceLocation baseLoc = blockLoc(block.getId());
        ModelFile.ExistingModelFile unlitModel = models().getExistingFile(baseLoc);
        ModelFile.ExistingModelFile litModel = models().getExistingFile(
                new ResourceLocation(baseLoc.m_135827_(), baseLoc.m_135815_() + "_lit"));

        MultiPartBlockStateBuilder builder = getMultipartBuilder(target);

        // Direction.values() yields all six directions, so this loop adds twelve parts in total.
        for (Direction dir : Direction.values()) {
            int xRot = 0;
            int yRot = 0;

            // Worked values: DOWN gives x 180; NORTH gives x 90; EAST gives x 90 and y 90; WEST
            // gives x 90 and y 270. UP keeps both rotations at 0.
            switch (dir) {
                case DOWN -> xRot = 180;
                case UP -> xRot = 0;
                case NORTH -> xRot = 90;
                case SOUTH -> xRot = 270;
                case EAST -> {
                    xRot = 90;
                    yRot = 90;
                }
                case WEST -> {
                    xRot = 90;
                    yRot = 270;
                }
            }

            // Pairing the facing condition with litProperty false keeps this part exclusive of the
            // lit part added next for the same direction.
            builder.part()
                    .modelFile(unlitModel)
                    .rotationX(xRot)
                    .rotationY(yRot)
                    .addModel()
                    .condition(BlockStateProperties.f_61372_, dir)
                    .condition(litProperty, false);

            builder.part()
                    .modelFile(litModel)
                    .rotationX(xRot)
                    .rotationY(yRot)
                    .addModel()
                    .condition(BlockStateProperties.f_61372_, dir)
                    .condition(litProperty, true);
        }

        // When the flag is set, the item model is named by the registry path of the block's item
        // and is parented to the unlit model.
        if (generateItemModel) {
            itemModels().getBuilder(ForgeRegistries.ITEMS.getKey(target.m_5456_()).m_135815_())
                    .parent(unlitModel);
        }
    }

    // One model for every state, rotated by the shared getXRotation/getYRotation tables. The
    // facing lookup order is the same as in the variant helper above.
    private void allRotationsBlock(RegistryObject<? extends Block> block){
        Block target = block.get();
        ResourceLocation loc = blockLoc(block.getId());
        ModelFile.ExistingModelFile model = models().getExistingFile(loc);
        getVariantBuilder(target).forAllStates((state) -> {
            int xrot = 0;
            int yrot = 0;
            Direction facing = null;
            if (state.m_61138_(BlockStateProperties.f_61372_)){
                facing = state.m_61143_(BlockStateProperties.f_61372_);
            } else if (state.m_61138_(BlockStateProperties.f_61374_)){
                facing = state.m_61143_(BlockStateProperties.f_61374_);
            }
            if (facing != null){

                xrot = getXRotation(facing);

                yrot = getYRotation(facing);
            }
            return new ConfiguredModel[]{new ConfiguredModel(model, xrot, yrot, false, 1)};
        });
    }

    // Rebuilds the id with "block/" put before its path, e.g. mod:foo becomes mod:block/foo.
    private ResourceLocation blockLoc(ResourceLocation loc){
        return new ResourceLocation(loc.m_135827_(), "block/" + loc.m_135815_());
    }
    // Appends the suffix to the path and keeps the other part, e.g. suffix "_0" turns block/a into
    // block/a_0.
    private ResourceLocation withSuffix(ResourceLocation loc, String suffix){
        return new ResourceLocation(loc.m_135827_(), loc.m_135815_() + suffix);
    }

    // Every state gets the same single model. Properties in ignore are left out of the variant
    // keys by forAllStatesExcept.
    private void simpleBlock(RegistryObject<? extends Block> block, Property<?> ...ignore){
        ConfiguredModel[] model = new ConfiguredModel[]{
                new ConfiguredModel(models().getExistingFile(blockLoc(block.getId())))
        };
        ignore = makeIgnore(ignore);
        getVariantBuilder(block.get()).forAllStatesExcept((state) -> model, ignore);
    }

    private void horizontalBlock(RegistryObject<? extends HorizontalDirectionalBlock> block, Property<?> ...ignore){
        ResourceLocation loc = blockLoc(block.getId());
        Block target = block.get();
        ModelFile.ExistingModelFile file = models().getExistingFile(loc);
        ignore = makeIgnore(ignore);
        getVariantBuilder(target)
                .forAllStatesExcept((state) ->{
                    // The Y rotation is the f_61374_ value's m_122435_ plus 180, modulo 360. For
                    // example, 90 gives 270, 180 gives 0 and 270 gives 90.
                    return ConfiguredModel.builder().modelFile(file)
                            .rotationY(((int)state.m_61143_(BlockStateProperties.f_61374_).m_122435_() + 180) % 360)
                            .build();
                }, ignore);
    }

    // Adds parts for each direction that has an entry in PipeBlock.f_55154_. Each part applies
    // only when that direction's boolean is true, and it is split into lit and unlit by
    // litProperty. Several direction booleans can be true at once, so one state can show several
    // rotated copies of the model.
    private void allDirectionWithLit(
        RegistryObject<? extends Block> block,
        BooleanProperty litProperty) {

        Block target = block.get();
        ResourceLocation baseLoc = blockLoc(block.getId()); 
        
        ModelFile.ExistingModelFile unlitModel = models().getExistingFile(
                new ResourceLocation(baseLoc.m_135827_(), baseLoc.m_135815_()));  
        ModelFile.ExistingModelFile litModel = models().getExistingFile(
                new ResourceLocation(baseLoc.m_135827_(), baseLoc.m_135815_() + "_lit")); 

        MultiPartBlockStateBuilder builder = getMultipartBuilder(target);

        for (Direction dir : Direction.values()) {
            // A direction with no entry in the map adds no parts.
            BooleanProperty prop = PipeBlock.f_55154_.get(dir);
            if (prop != null) {
                builder.part()
                        .modelFile(unlitModel)
                        .rotationX(getXRotation(dir))
                        .rotationY(getYRotation(dir))
                        .addModel()
                        .condition(prop, true)
                        .condition(litProperty, false);

                builder.part()
                        .modelFile(litModel)
                        .rotationX(getXRotation(dir))
                        .rotationY(getYRotation(dir))
                        .addModel()
                        .condition(prop, true)
                        .condition(litProperty, true);
            }
        }

        // Set item model
        itemModels().getBuilder(ForgeRegistries.ITEMS.getKey(target.m_5456_()).m_135815_())
                    .parent(unlitModel);
    }

    // Same as the overload above, except the lit model comes from the given location rather than
    // from the base path plus "_lit".
    private void allDirectionWithLit(
            RegistryObject<? extends Block> block,
            BooleanProperty litProperty,
            ResourceLocation litModelLocation) {

        Block target = block.get();
        ResourceLocation baseLoc = blockLoc(block.getId());

        ModelFile.ExistingModelFile unlitModel = models().getExistingFile(
                new ResourceLocation(baseLoc.m_135827_(), baseLoc.m_135815_()));

        ModelFile.ExistingModelFile litModel = models().getExistingFile(litModelLocation);

        MultiPartBlockStateBuilder builder = getMultipartBuilder(target);

        for (Direction dir : Direction.values()) {
            BooleanProperty prop = PipeBlock.f_55154_.get(dir);
            if (prop != null) {
                builder.part()
                        .modelFile(unlitModel)
                        .rotationX(getXRotation(dir))
                        .rotationY(getYRotation(dir))
                        .addModel()
                        .condition(prop, true)
                        .condition(litProperty, false);

                builder.part()
                        .modelFile(litModel)
                        .rotationX(getXRotation(dir))
                        .rotationY(getYRotation(dir))
                        .addModel()
                        .condition(prop, true)
                        .condition(litProperty, true);
            }
        }

        itemModels().getBuilder(ForgeRegistries.ITEMS.getKey(target.m_5456_()).m_135815_())
                    .parent(unlitModel);
    }

    // Uses the same rotation rules as the variant helper but applies one model to every state. It
    // also skips the ignored properties in the variant keys.
    private void allDirectionBlock(RegistryObject<? extends HorizontalDirectionalBlock> block, Property<?> ...ignore){
        ResourceLocation loc = blockLoc(block.getId());
        Block target = block.get();
        ModelFile.ExistingModelFile file = models().getExistingFile(loc);
        ignore = makeIgnore(ignore);
        getVariantBuilder(target)
                .forAllStatesExcept((state) -> {
                    Direction facing = null;
                    if (state.m_61138_(BlockStateProperties.f_61372_)) {
                        facing = state.m_61143_(BlockStateProperties.f_61372_);
                    } else if (state.m_61138_(BlockStateProperties.f_61374_)) {
                        facing = state.m_61143_(BlockStateProperties.f_61374_);
                    }

                    int xRot = 0;
                    int yRot = 0;

                    if (facing != null) {
                        xRot = switch (facing) {
                            case DOWN -> 270;
                            case UP -> 90;
                            default -> 0;
                        };

                        yRot = switch (facing) {
                            case NORTH -> 180;
                            case SOUTH -> 0;
                            case EAST -> 270;
                            case WEST -> 90;
                            default -> 0;
                        };
                    }

                    return new ConfiguredModel[]{
                            new ConfiguredModel(file, xRot, yRot, false, 1)
                    };
                }, ignore);
    }

    // Loads models at block/<id>/variant_0 through variant_(variants-1); for example, a count of 3
    // gives variant_0, variant_1 and variant_2. All of them are offered as alternatives for every
    // state through the inherited simpleBlock overload that takes a Block. itemModelIndex must lie
    // in 0..variants-1, so a count of zero always fails at the item model step.
    private void simpleWithVariants(RegistryObject<? extends Block> block, int variants, int itemModelIndex){
        Block target = block.get();
        ResourceLocation loc = withSuffix(blockLoc(block.getId()), "/variant");
        ModelFile[] models = new ModelFile[variants];
        for (int i = 0; i < variants; i++){
            models[i] = models().getExistingFile(withSuffix(loc, ("_" + i)));
        }
        ConfiguredModel[] confModels = configure(models, ConfiguredModel::new);
        simpleBlock(target, confModels);
        simpleBlockItem(target, models[itemModelIndex]);
    }
    // Maps each model through config in order, so out[i] always corresponds to models[i].
    private ConfiguredModel[] configure(ModelFile[] models, Function<ModelFile, ConfiguredModel> config){
        ConfiguredModel[] out = new ConfiguredModel[models.length];
        for(int i = 0; i < models.length; i++){
            out[i] = config.apply(models[i]);
        }
        return out;
    }

    // Adds a part only for the direction properties for which m_61138_ holds on the state from
    // m_49966_. Each part is rotated by the shared tables and applies when that direction's
    // boolean is true. The item model is parented to the same model file.
    private void createMultiface(RegistryObject<? extends Block> block){
        MultiPartBlockStateBuilder builder = getMultipartBuilder(block.get());
        ResourceLocation loc = blockLoc(block.getId());
        BlockState state = block.get().m_49966_();
        ModelFile.ExistingModelFile model = models().getExistingFile(loc);
        for(Direction dir : Direction.values()){
            BooleanProperty prop = PipeBlock.f_55154_.get(dir);
            if(state.m_61138_(prop)){
                builder.part().modelFile(model)
                        .rotationX(getXRotation(dir))
                        .rotationY(getYRotation(dir))
                        .addModel()
                        .condition(prop, true);
            }
        }
        itemModels().getBuilder(ForgeRegistries.ITEMS.getKey(block.get().m_5456_()).m_135815_())
                .parent(model);
    }

    // Returns 270 for DOWN, as the inline switches above do for the same facing.
    private static int getXRotation(Direction dir){
        return (dir == Direction.DOWN ? 270 : dir == Direction.UP ? 90 : 0);
    }
    // UP, DOWN and SOUTH fall to the default of 0, so vertical facings are turned only by
    // getXRotation.
    private static int getYRotation(Direction dir){
        return switch (dir) {
            case NORTH -> 180;
            case WEST -> 90;
            case EAST -> 270;
            default -> 0;
        };
    }

}
