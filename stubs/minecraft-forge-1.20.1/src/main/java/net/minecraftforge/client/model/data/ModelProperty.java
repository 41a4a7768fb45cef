// Stand-in for Forge 47's net.minecraftforge.client.model.data.ModelProperty: an identity key into ModelData.
package net.minecraftforge.client.model.data;

public final class ModelProperty<T> {}
