package eu.lorvebex.sdm;

/**
 * One database found by VacuumManager: its size in bytes before and after the VACUUM.
 */
class VacuumEntry {
    String path;
    long originalSize;
    long vacuumedSize;
    /** True when the VACUUM made the file smaller. */
    boolean changed = false;
}
