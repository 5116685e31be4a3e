/*
 * Looks up a fixed Bulbagarden Archives image URL for a small hand-picked group of cards, given
 * their set id and local id. Every lookup goes through imageUrl, which joins both parts into one
 * string key and reads a private read-only map. The map is built once, when the object is first
 * accessed. Nothing here touches the network or offers a fallback, so any card not listed gives
 * null and the caller has to use another image source.
 */
package de.ixmedor.app

import java.util.Locale

/** Bulbagarden Archives image URLs, keyed by lowercase set id and local id. */
internal object BulbagardenCardImages {
    /**
     * Each key is the set id already in lowercase, a hyphen, then the local id exactly as the
     * lookup must receive it, so case, zero-padding and escaping all count. For example, "mee-001"
     * needs localId "001", and "1" misses. The Unown question-mark card is stored under the
     * percent-encoded "%3F", so a raw "?" finds nothing. The mfb numbers skip 8, 16 and 24, so
     * those return null. mapOf gives a read-only map, and if a key were ever listed twice the
     * later entry would silently win.
     */
    private val urls = mapOf(
        // Unown EX from Unseen Forces
        "exu-A" to "https://archives.bulbagarden.net/media/upload/4/46/UnownEXUnseenForcesA.jpg",
        "exu-B" to "https://archives.bulbagarden.net/media/upload/8/8b/UnownEXUnseenForcesB.jpg",
        "exu-C" to "https://archives.bulbagarden.net/media/upload/7/73/UnownEXUnseenForcesC.jpg",
        "exu-D" to "https://archives.bulbagarden.net/media/upload/9/90/UnownEXUnseenForcesD.jpg",
        "exu-E" to "https://archives.bulbagarden.net/media/upload/3/33/UnownEXUnseenForcesE.jpg",
        "exu-F" to "https://archives.bulbagarden.net/media/upload/a/a9/UnownEXUnseenForcesF.jpg",
        "exu-G" to "https://archives.bulbagarden.net/media/upload/2/27/UnownEXUnseenForcesG.jpg",
        "exu-H" to "https://archives.bulbagarden.net/media/upload/7/79/UnownEXUnseenForcesH.jpg",
        "exu-I" to "https://archives.bulbagarden.net/media/upload/3/38/UnownEXUnseenForcesI.jpg",
        "exu-J" to "https://archives.bulbagarden.net/media/upload/f/f5/UnownEXUnseenForcesJ.jpg",
        "exu-K" to "https://archives.bulbagarden.net/media/upload/3/3a/UnownEXUnseenForcesK.jpg",
        "exu-L" to "https://archives.bulbagarden.net/media/upload/3/38/UnownEXUnseenForcesL.jpg",
        "exu-M" to "https://archives.bulbagarden.net/media/upload/5/52/UnownEXUnseenForcesM.jpg",
        "exu-N" to "https://archives.bulbagarden.net/media/upload/1/1e/UnownEXUnseenForcesN.jpg",
        "exu-O" to "https://archives.bulbagarden.net/media/upload/f/f4/UnownEXUnseenForcesO.jpg",
        "exu-P" to "https://archives.bulbagarden.net/media/upload/4/42/UnownEXUnseenForcesP.jpg",
        "exu-Q" to "https://archives.bulbagarden.net/media/upload/d/d6/UnownEXUnseenForcesQ.jpg",
        "exu-R" to "https://archives.bulbagarden.net/media/upload/0/0a/UnownEXUnseenForcesR.jpg",
        "exu-S" to "https://archives.bulbagarden.net/media/upload/0/0c/UnownEXUnseenForcesS.jpg",
        "exu-T" to "https://archives.bulbagarden.net/media/upload/7/7d/UnownEXUnseenForcesT.jpg",
        "exu-U" to "https://archives.bulbagarden.net/media/upload/8/89/UnownEXUnseenForcesU.jpg",
        "exu-V" to "https://archives.bulbagarden.net/media/upload/b/bb/UnownEXUnseenForcesV.jpg",
        "exu-W" to "https://archives.bulbagarden.net/media/upload/4/49/UnownEXUnseenForcesW.jpg",
        "exu-X" to "https://archives.bulbagarden.net/media/upload/7/74/UnownEXUnseenForcesX.jpg",
        "exu-Y" to "https://archives.bulbagarden.net/media/upload/3/33/UnownEXUnseenForcesY.jpg",
        "exu-Z" to "https://archives.bulbagarden.net/media/upload/4/49/UnownEXUnseenForcesZ.jpg",
        "exu-%3F" to "https://archives.bulbagarden.net/media/upload/a/a5/UnownEXUnseenForces%3F.jpg",
        "exu-!" to "https://archives.bulbagarden.net/media/upload/b/be/UnownEXUnseenForces!.jpg",
        // Ancient Mew promo
        "miscp-001" to "https://archives.bulbagarden.net/media/upload/b/b3/AncientMewThePowerofOnepromo.jpg",
        // HeartGold & SoulSilver promo
        "hgssp-HGSS18" to "https://archives.bulbagarden.net/media/upload/d/d1/TropicalTidalWaveHGSSPromo18.jpg",
        // MEE basic energy cards
        "mee-001" to "https://archives.bulbagarden.net/media/upload/2/28/BasicGrassEnergyMEEEnergy1.jpg",
        "mee-002" to "https://archives.bulbagarden.net/media/upload/1/17/BasicFireEnergyMEEEnergy2.jpg",
        "mee-003" to "https://archives.bulbagarden.net/media/upload/d/d5/BasicWaterEnergyMEEEnergy3.jpg",
        "mee-004" to "https://archives.bulbagarden.net/media/upload/9/9b/BasicLightningEnergyMEEEnergy4.jpg",
        "mee-005" to "https://archives.bulbagarden.net/media/upload/a/ad/BasicPsychicEnergyMEEEnergy5.jpg",
        "mee-006" to "https://archives.bulbagarden.net/media/upload/6/6c/BasicFightingEnergyMEEEnergy6.jpg",
        "mee-007" to "https://archives.bulbagarden.net/media/upload/2/27/BasicDarknessEnergyMEEEnergy7.jpg",
        "mee-008" to "https://archives.bulbagarden.net/media/upload/5/5b/BasicMetalEnergyMEEEnergy8.jpg",
        // Creator Contest cards
        "ex5.5-1" to "https://archives.bulbagarden.net/media/upload/0/05/TreeckoCreatorContest1.png",
        "ex5.5-2" to "https://archives.bulbagarden.net/media/upload/e/e6/WurmpleCreatorContest2.png",
        "ex5.5-3" to "https://archives.bulbagarden.net/media/upload/5/57/TorchicCreatorContest3.png",
        "ex5.5-4" to "https://archives.bulbagarden.net/media/upload/c/cc/MudkipCreatorContest4.png",
        "ex5.5-5" to "https://archives.bulbagarden.net/media/upload/9/94/PikachuCreatorContest5.png",
        // My First Battle cards
        "mfb-1" to "https://archives.bulbagarden.net/media/upload/6/61/BulbasaurMyFirstBattle.jpg",
        "mfb-2" to "https://archives.bulbagarden.net/media/upload/1/10/IvysaurMyFirstBattle.jpg",
        "mfb-3" to "https://archives.bulbagarden.net/media/upload/8/8d/OddishMyFirstBattle.jpg",
        "mfb-4" to "https://archives.bulbagarden.net/media/upload/c/ce/GloomMyFirstBattle.jpg",
        "mfb-5" to "https://archives.bulbagarden.net/media/upload/f/fc/ExeggcuteMyFirstBattle.jpg",
        "mfb-6" to "https://archives.bulbagarden.net/media/upload/e/ec/ExeggutorMyFirstBattle.jpg",
        "mfb-7" to "https://archives.bulbagarden.net/media/upload/3/31/ScytherMyFirstBattle.jpg",
        "mfb-9" to "https://archives.bulbagarden.net/media/upload/1/15/CharmanderMyFirstBattle.jpg",
        "mfb-10" to "https://archives.bulbagarden.net/media/upload/5/58/CharmeleonMyFirstBattle.jpg",
        "mfb-11" to "https://archives.bulbagarden.net/media/upload/7/78/VulpixMyFirstBattle.jpg",
        "mfb-12" to "https://archives.bulbagarden.net/media/upload/4/45/NinetalesMyFirstBattle.jpg",
        "mfb-13" to "https://archives.bulbagarden.net/media/upload/f/fc/GrowlitheMyFirstBattle.jpg",
        "mfb-14" to "https://archives.bulbagarden.net/media/upload/6/62/ArcanineMyFirstBattle.jpg",
        "mfb-15" to "https://archives.bulbagarden.net/media/upload/a/ab/MagmarMyFirstBattle.jpg",
        "mfb-17" to "https://archives.bulbagarden.net/media/upload/1/13/PikachuMyFirstBattle.jpg",
        "mfb-18" to "https://archives.bulbagarden.net/media/upload/1/1a/RaichuMyFirstBattle.jpg",
        "mfb-19" to "https://archives.bulbagarden.net/media/upload/3/35/MagnemiteMyFirstBattle.jpg",
        "mfb-20" to "https://archives.bulbagarden.net/media/upload/3/34/MagnetonMyFirstBattle.jpg",
        "mfb-21" to "https://archives.bulbagarden.net/media/upload/e/ee/VoltorbMyFirstBattle.jpg",
        "mfb-22" to "https://archives.bulbagarden.net/media/upload/6/62/ElectrodeMyFirstBattle.jpg",
        "mfb-23" to "https://archives.bulbagarden.net/media/upload/5/5c/ElectabuzzMyFirstBattle.jpg",
        "mfb-25" to "https://archives.bulbagarden.net/media/upload/c/cd/SquirtleMyFirstBattle.jpg",
        "mfb-26" to "https://archives.bulbagarden.net/media/upload/1/1a/WartortleMyFirstBattle.jpg",
        "mfb-27" to "https://archives.bulbagarden.net/media/upload/8/86/PoliwagMyFirstBattle.jpg",
        "mfb-28" to "https://archives.bulbagarden.net/media/upload/b/bf/PoliwhirlMyFirstBattle.jpg",
        "mfb-29" to "https://archives.bulbagarden.net/media/upload/5/55/MagikarpMyFirstBattle.jpg",
        "mfb-30" to "https://archives.bulbagarden.net/media/upload/9/96/GyaradosMyFirstBattle.jpg",
        "mfb-31" to "https://archives.bulbagarden.net/media/upload/c/c8/LaprasMyFirstBattle.jpg",
    )

    /**
     * Only setId is lowercased, and Locale.ROOT keeps that independent of the device language.
     * localId is used exactly as passed, so imageUrl("EXU", "A") builds "exu-A" and finds a URL,
     * while imageUrl("exu", "a") builds "exu-a" and returns null. The parts are joined with a
     * hyphen and never split again. A set id that itself contains a hyphen could therefore produce
     * the same key as a different pair. Dots pass through unchanged, as with "ex5.5-1". Any pair
     * not in the table returns null.
     */
    fun imageUrl(setId: String, localId: String): String? =
        urls["${setId.lowercase(Locale.ROOT)}-$localId"]
}
