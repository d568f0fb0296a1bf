package dalvalin.profile;

/**
 * Enum which contains all the valid HandsetMemoryTypes for the Dalvalin Profile. This number represents the amount of
 * 'Blocks' used on the Profile.
 *
 */
public enum HandsetMemoryType
{

    MEM_128K("128K"),
    MEM_256K("256K"),
    MEM_512K("512K");

    private String displayName;

    private HandsetMemoryType(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Get the integer representation of the choosen memory type. Each MemoryType represents a number of 4k blocks within
     * the Profile HSET/Firmware.
     * 
     * Note currently 8 is the default value if none of the available MemoryTypes matches.
     *
     * @param type
     * @return the number of blocks for the given type
     */
    public static int getNumberForType(HandsetMemoryType type)
    {
        // A null type throws NullPointerException here before any default is reached.
        switch (type)
        {

            case MEM_128K:
                return 8;
            case MEM_256K:
                return 16;
            case MEM_512K:
                return 32;

        }
        // Reached only for a constant with no case; it falls back to the 128K block count.
        return 8;
    }

    @Override
    public String toString()
    {
        return displayName;
    }

}
