// Stand-in for the logic-controller SDK's ControllerProps: the controller block's state properties.
package com.asterion.logic.controller;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class ControllerProps {
    /** True while any of the controller's modules is active. */
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    private ControllerProps() {}
}
