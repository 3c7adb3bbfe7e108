/*
 * Supplies fixed red, green and blue byte tables for the CCT modes and builds 16-bit 565 lookup
 * tables for 12- and 15-bit pixels. getColorComponent maps a CctMode value from 2 to 8 and a
 * component selector from 1 to 3 onto one of the static arrays and returns that array itself, so
 * all callers share it. Each generate method allocates a new short array per call and writes every
 * slot once. The progressive variants store each result at an index that interleaves the red,
 * green and blue bits plane by plane from the top bit down; the plain variants index by the packed
 * color.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;

/**
 * Standard PixMaps for all Color Conversion Tables
 *
 */
public final class CctColors {

    /**
     * Black and White 1 bits per pixel
     */
    public final static byte[] BW_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF };

    /**
     * Green and blue point at the same array object as red instead of copying it, so
     * getColorComponent returns one object for all three channels and a write through any of them
     * shows in the others; the PGRAY tables below are built the same way.
     */
    public final static byte[] BW_g = BW_r;
    public final static byte[] BW_b = BW_r;

    /**
     * 4 Progressive Gray 2 bits per pixel
     */
    public final static byte[] PGRAY2_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xAA };

    /**
     * Four entries, one for each 2-bit value; as with BW, green and blue share the red array.
     */
    public final static byte[] PGRAY2_g = PGRAY2_r;
    public final static byte[] PGRAY2_b = PGRAY2_r;

    /**
     * 8 Progressive Gray 3 bits per pixel
     */
    public final static byte[] PGRAY3_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x49,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xDB,
        (byte) 0x6D,
        (byte) 0x92 };

    /**
     * Eight entries for the 3-bit depth, shared by all three channels.
     */
    public final static byte[] PGRAY3_g = PGRAY3_r;
    public final static byte[] PGRAY3_b = PGRAY3_r;

    /**
     * 16 Progressive Gray 4 bits per pixel
     */
    public final static byte[] PGRAY4_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xAA,
        (byte) 0x33,
        (byte) 0xCC,
        (byte) 0x77,
        (byte) 0x88,
        (byte) 0x11,
        (byte) 0xEE,
        (byte) 0x44,
        (byte) 0xBB,
        (byte) 0x22,
        (byte) 0xDD,
        (byte) 0x66,
        (byte) 0x99 };

    /**
     * Sixteen entries for the 4-bit depth, again one array serving red, green and blue.
     */
    public final static byte[] PGRAY4_g = PGRAY4_r;
    public final static byte[] PGRAY4_b = PGRAY4_r;

    /**
     * 16 Progressive Color 4 bits per pixel
     */
    public final static byte[] PCOLOR4_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xF0,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x7F,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0xFF };

    /**
     * From PCOLOR4 on, each channel has its own array, so the same index can give different red,
     * green and blue bytes; the three PCOLOR4 arrays each hold 16 entries, matching the 4 bits per
     * pixel stated above.
     */
    public final static byte[] PCOLOR4_g = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xAA,
        (byte) 0x7F,
        (byte) 0xF0,
        (byte) 0x7F,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00 };

    /**
     * Blue table for PCOLOR4, returned for CctMode value 6 with COMPONENT_BLUE.
     */
    public final static byte[] PCOLOR4_b = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xAA,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF };

    /**
     * 32 Progressive Color 5 bits per pixel
     */
    public final static byte[] PCOLOR5_r = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x97,
        (byte) 0x49,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xDB,
        (byte) 0x24,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x3F,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x3F,
        (byte) 0xBF,
        (byte) 0xBF,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x3F };

    /**
     * Green table for PCOLOR5; like its red and blue partners it has 32 entries, 2 to the power of
     * the 5 bits per pixel.
     */
    public final static byte[] PCOLOR5_g = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x97,
        (byte) 0x49,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xDB,
        (byte) 0x24,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x7F,
        (byte) 0x3F,
        (byte) 0x7F,
        (byte) 0x3F,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x00,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0x3F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x00 };

    /**
     * Blue table for PCOLOR5, returned for CctMode value 7 with COMPONENT_BLUE.
     */
    public final static byte[] PCOLOR5_b = new byte[] {
        (byte) 0x00,
        (byte) 0xFF,
        (byte) 0x97,
        (byte) 0x49,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xDB,
        (byte) 0x24,
        (byte) 0x3F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x7F,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xBF,
        (byte) 0x3F,
        (byte) 0xFF,
        (byte) 0x7F,
        (byte) 0x00,
        (byte) 0x3F };

    /**
     * 256 Progressive RGB (3 bits RED, 3 bits GREEN, 2 bits BLUE per pixel)
     */
    public final static byte[] PRGB8_r = new byte[] {
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x24,
        (byte) 0xAA,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF };

    /**
     * Green table for PRGB8; the red, green and blue arrays each hold 256 entries, one per 8-bit
     * value, and are separate objects.
     */
    public final static byte[] PRGB8_g = new byte[] {
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x24,
        (byte) 0xAA,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0x6D,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0x24,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0x49,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x92,
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0x00 };

    /**
     * Blue table for PRGB8, returned for CctMode value 8 with COMPONENT_BLUE; this is the largest
     * table getColorComponent can return.
     */
    public final static byte[] PRGB8_b = new byte[] {
        (byte) 0x00,
        (byte) 0x92,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x49,
        (byte) 0xDB,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x24,
        (byte) 0xB6,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x6D,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0xAA,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xAA,
        (byte) 0x55,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0x55,
        (byte) 0xFF };

    /**
     * 4096 Progressive RGB (4 bits RED, 4 bits GREEN, 4 bits BLUE per pixel)
     */

    public static byte[] PRGB12_r = null;
    /**
     * The 12- and 15-bit byte fields start null, are not final and are assigned nowhere in this
     * class, and getColorComponent never returns them; the generate methods build separate short
     * lookup tables and leave these fields untouched.
     */
    public static byte[] PRGB12_g = null;
    public static byte[] PRGB12_b = null;

    /**
     * 4096 RGB (4 bits RED, 4 bits GREEN, 4 bits BLUE per pixel)
     */
    public static byte[] RGB12_r = null;
    /**
     * Same as the progressive 12-bit fields: null until code outside this class sets them, so
     * readers must allow for null.
     */
    public static byte[] RGB12_g = null;
    public static byte[] RGB12_b = null;

    // Progressive RGB 15 bits per pixel
    public static byte[] PRGB15_r = null;
    /**
     * Public and non-final, so any class can replace these arrays; nothing in this class reads
     * them.
     */
    public static byte[] PRGB15_g = null;
    public static byte[] PRGB15_b = null;

    // Standard RGB 15 bits per pixel
    public static byte[] RGB15_r = null;
    /**
     * Also null at load time and not consulted by getColorComponent or any generate method.
     */
    public static byte[] RGB15_g = null;
    public static byte[] RGB15_b = null;

    /**
     * Selectors for the component argument of getColorComponent; the range check there uses
     * COMPONENT_MIN and COMPONENT_MAX, so adding a selector means widening that range and adding a
     * case to every inner switch.
     */
    public static final int COMPONENT_RED = 1;
    public static final int COMPONENT_GREEN = 2;
    public static final int COMPONENT_BLUE = 3;
    /**
     * COMPONENT_MIN and COMPONENT_MAX must stay equal to the smallest and largest selector for the
     * range check to accept exactly red, green and blue.
     */
    public static final int COMPONENT_MIN = 1;
    public static final int COMPONENT_MAX = 3;
    
    /**
     * Private so the class, which holds only static members, is never instantiated from outside.
     */
    private CctColors() {
    }
    
    /**
     * Returns the shared static array for one channel of a CCT mode, not a copy. The component is
     * validated first, then the mode value picks an outer case and the component an inner one. For
     * example a mode value of 6 with COMPONENT_GREEN returns PCOLOR4_g, while value 2 returns the
     * same BW_r object for any component. A mode value outside 2 to 8 throws
     * IllegalArgumentException with message cct; a null cct fails on getValue once the component
     * passes.
     */
    public static final byte[] getColorComponent(CctMode cct, int component) {
        // Checked before the mode is read, so component 0 or 4 throws with message component even
        // when the mode is also unsupported.
        if (component < COMPONENT_MIN || component > COMPONENT_MAX) {
            throw new IllegalArgumentException("component");
        }
        
        // CCT mode values 2..8: BW, PGRAY2, PGRAY3, PGRAY4, PCOLOR4, PCOLOR5, PRGB8
        switch (cct.getValue()) {
        // Value 2 (BW): the three returns yield one array object, since BW_g and BW_b alias BW_r.
        case 2:
            switch (component) {
            case COMPONENT_RED :
                return BW_r;
            case COMPONENT_GREEN :
                return BW_g;
            case COMPONENT_BLUE :
                return BW_b;
            }
            break;
            
        // Value 3 (PGRAY2): a single shared 4-entry array for all components.
        case 3:
            switch (component) {
            case COMPONENT_RED :
                return PGRAY2_r;
            case COMPONENT_GREEN :
                return PGRAY2_g;
            case COMPONENT_BLUE :
                return PGRAY2_b;
            }
            break;
            
        // Value 4 (PGRAY3): a single shared 8-entry array.
        case 4:
            switch (component) {
            case COMPONENT_RED :
                return PGRAY3_r;
            case COMPONENT_GREEN :
                return PGRAY3_g;
            case COMPONENT_BLUE :
                return PGRAY3_b;
            }
            break;
            
        // Value 5 (PGRAY4): a single shared 16-entry array.
        case 5:
            switch (component) {
            case COMPONENT_RED :
                return PGRAY4_r;
            case COMPONENT_GREEN :
                return PGRAY4_g;
            case COMPONENT_BLUE :
                return PGRAY4_b;
            }
            break;
            
        // Value 6 (PCOLOR4): the first mode whose components return distinct arrays.
        case 6:
            switch (component) {
            case COMPONENT_RED :
                return PCOLOR4_r;
            case COMPONENT_GREEN :
                return PCOLOR4_g;
            case COMPONENT_BLUE :
                return PCOLOR4_b;
            }
            break;
            
        // Value 7 (PCOLOR5): three distinct 32-entry arrays.
        case 7:
            switch (component) {
            case COMPONENT_RED :
                return PCOLOR5_r;
            case COMPONENT_GREEN :
                return PCOLOR5_g;
            case COMPONENT_BLUE :
                return PCOLOR5_b;
            }
            break;
            
        // Value 8 (PRGB8): three distinct 256-entry arrays.
        case 8:
            switch (component) {
            case COMPONENT_RED :
                return PRGB8_r;
            case COMPONENT_GREEN :
                return PRGB8_g;
            case COMPONENT_BLUE :
                return PRGB8_b;
            }
            break;
            
        // Any other mode value, such as 1 or 9, throws here rather than returning null; supporting
        // another mode needs a new case with its own inner switch.
        default:
            throw new IllegalArgumentException("cct");
        }

        // Only reached if an inner switch matches no component, which the range check at the top
        // rules out for the current selector values.
        return null;
    }
    
    /**
     * Progressive 444 -> 565 color map LUT
     * @return lookup table indexed by the bit-interleaved progressive 444 color
     */
    public static short[] generateProgressive444to565LUT() {
        // 4096 slots, one per 12-bit color, so indexes 0x000 to 0xFFF are all valid.
        short[] lut = new short[0x1000];
        // Every c from 0 to 0xFFF is visited once, and since the interleaving below is a
        // one-to-one bit permutation, every lut slot is also written exactly once.
        for (int c = 0; c < lut.length; c++) {
            // Splits c into three 4-bit channels, red in bits 11-8, green 7-4, blue 3-0; for c =
            // 0xA53 this gives r = 0xA, g = 0x5, b = 0x3.
            int r = (c & 0x0F00) >> 8;
            int g = (c & 0x00F0) >> 4;
            int b = (c & 0x000F);

            // Builds the index from four bit planes, highest first, each plane holding the red,
            // green and blue bit in that order: red bit 3 lands in index bit 11, green bit 3 in
            // 10, blue bit 3 in 9, down to blue bit 0 in bit 0. Tracing c = 0xA53 gives planes
            // 100, 010, 101 and 011, so index = 0x8AB.
            int index = ((r & 0x08) << 8) | ((g & 0x08) << 7) | ((b & 0x08) << 6) | 
                        ((r & 0x04) << 6) | ((g & 0x04) << 5) | ((b & 0x04) << 4) |
                        ((r & 0x02) << 4) | ((g & 0x02) << 3) | ((b & 0x02) << 2) | 
                        ((r & 0x01) << 2) | ((g & 0x01) << 1) | ((b & 0x01) << 0);

            // Widens to 565 only after the index has been built from the 4-bit values.
            r = (byte) ((r << 1) | (r & 0x08) >> 3);
            // Each channel is widened by shifting left and copying its top bits into the freed low
            // bits, so 0 stays 0 and 15 becomes the full 31 or 63. For r = 0xA: (20 | 1) = 21; for
            // g = 0x5: (20 | 1) = 21; for b = 0x3: (6 | 0) = 6. The byte casts lose nothing since
            // results stay at most 63.
            g = (byte) ((g << 2) | (g & 0x0C) >> 2);
            b = (byte) ((b << 1) | (b & 0x08) >> 3);
            
            // Packs red into bits 15-11, green 10-5 and blue 4-0; for the trace above lut[0x8AB] =
            // 21<<11 | 21<<5 | 6 = 0xAAA6. Values with bit 15 set become negative shorts, so they
            // read back as the unsigned 565 value only after masking with 0xFFFF.
            lut[index] = (short) ((r << 11) | (g << 5) | b); // 565
        }
        
        // A new array is allocated on every call, so repeated calls cost a full 4096-entry rebuild
        // each time.
        return lut;
    }

    /**
     * 444 -> 565 color map LUT
     * @return lookup table indexed by the 444 color
     */
    public static short[] generate444to565LUT() {
        // Same channel split and widening as the progressive version, but the result is stored at
        // index c itself, so lut[0xA53] = 0xAAA6 here while the progressive table keeps that value
        // at 0x8AB.
        short[] lut = new short[0x1000];
        for (int c = 0; c < lut.length; c++) {
            int r = (c & 0x0F00) >> 8;
            int g = (c & 0x00F0) >> 4;
            int b = (c & 0x000F);
            
            // Widening to 5, 6 and 5 bits; c = 0xFFF maps to 0xFFFF, and c = 0x800 (red 8 only)
            // gives r = 17 and a result of 17<<11 = 0x8800.
            r = (byte) ((r << 1) | (r & 0x08) >> 3);
            g = (byte) ((g << 2) | (g & 0x0C) >> 2);
            b = (byte) ((b << 1) | (b & 0x08) >> 3);
            // Green sits six bits wide in bits 10-5, which is why it alone is shifted by two
            // rather than one during widening.
            lut[c] = (short)((r << 11) | (g << 5) | b); // 565
        }
        
        return lut;
    }

    // Progressive 555 -> 565 color map LUT, indexed by the bit-interleaved progressive 555 color
    public static short[] generateProgressive555to565LUT() {
        // 32768 slots for 15-bit colors; bit 15 of c is never set, and the index built below also
        // stays within 15 bits.
        short[] lut = new short[0x8000];
        // c runs from 0 to 0x7FFF and the interleave is a one-to-one permutation of its 15 bits,
        // so each slot is filled once.
        for (int c = 0; c < lut.length; c++) {
            // Three 5-bit channels: red in bits 14-10, green 9-5, blue 4-0.
            int r = (c & 0x7C00) >> 10;
            int g = (c & 0x03E0) >> 5;
            int b = (c & 0x001F);

            // Five bit planes from bit 4 down, each holding red, green and blue in that order, so
            // red bit 4 goes to index bit 14 and blue bit 0 to bit 0. For c = 0x0200 (green 16
            // only) the single set bit moves to index 0x2000; c = 0x7FFF stays 0x7FFF.
            int index = ((r & 0x10) << 10) |
                        ((g & 0x10) << 9)  |
                        ((b & 0x10) << 8)  |

                        ((r & 0x08) << 8)  |
                        ((g & 0x08) << 7)  |
                        ((b & 0x08) << 6)  |

                        ((r & 0x04) << 6)  |
                        ((g & 0x04) << 5)  |
                        ((b & 0x04) << 4)  |

                        ((r & 0x02) << 4)  |
                        ((g & 0x02) << 3)  |
                        ((b & 0x02) << 2)  |

                        ((r & 0x01) << 2)  |
                        ((g & 0x01) << 1)  |
                        ((b & 0x01) << 0);
            
            // Only green is widened, from 5 to 6 bits, by doubling and copying its top bit into
            // bit 0; red and blue already fit 565 as 5-bit values. For g = 16: (32 | 1) = 33.
            g = (byte) ((g << 1) | (g & 0x10) >> 4);
            // Continuing the trace, lut[0x2000] = 33<<5 = 0x0420.
            lut[index] = (short) ((r << 11) | (g << 5) | b); // 565
        }
        return lut;
    }

    // 555 -> 565 color map LUT
    public static short[] generate555to565LUT() {
        // Plain 555 input indexed directly by c, with the same green widening and no bit
        // reordering.
        short[] lut = new short[0x8000];
        // Every index c is written directly, one slot per iteration.
        for (int c = 0; c < lut.length; c++) {
            int r = (c & 0x7C00) >> 10;
            int g = (c & 0x03E0) >> 5;
            int b = (c & 0x001F);

            // For c = 0x0210 (green 16, blue 16) g becomes 33, so lut[0x0210] = 33<<5 | 16 =
            // 0x0430; c = 0x7FFF gives 0xFFFF.
            g = (byte) ((g << 1) | (g & 0x10) >> 4);
            lut[c] = (short) ((r << 11) | (g << 5) | b); // 565
        }
        // A fresh 32768-entry array on each call; nothing is cached in this class.
        return lut;
    }

}
