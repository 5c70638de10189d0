/*
 * A node marked with the type "Layer" that carries one of three fixed ids, by which the page finds
 * it again.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.UUID;

/**
 * One of the three layers of a page: background (bitmaps), annotations (vectors) and text (texts
 * and stamps).
 */
public class SkitchDomLayer extends SkitchDomNodeImpl {

    public static final String BACKGROUND_LAYER_ID = "background";
    public static final String ANNOTATION_LAYER_ID = "annotation";
    public static final String TEXT_LAYER_ID = "text";

    /**
     * Null when the no-arg constructor is used; that constructor also sets no guid.
     */
    private String layerId;

    public SkitchDomLayer() {
        super();
        type = "Layer";
    }

    public SkitchDomLayer(String layerId) {
        this();
        this.layerId = layerId;
        // Each layer made with an id gets a fresh random guid.
        setGuid(UUID.randomUUID());
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchColor getColor() {
        // Null, because a layer has no color of its own.
        return null;
    }

    public String getLayerId() {
        return layerId;
    }

    public boolean isTextLayer() {
        // The constant goes first, so a null id gives false instead of throwing.
        return TEXT_LAYER_ID.equals(layerId);
    }
}
