package com.talberel.ui.navigation

/** The app's navigation routes; none carries arguments. */
sealed class TalbeRelDestination(val route: String) {
    data object Startup : TalbeRelDestination("startup")
    data object CoffeeBrewingSetup : TalbeRelDestination("coffee_brewing_setup")
    data object CoffeeRecipeEnrichment : TalbeRelDestination("coffee_recipe_enrichment")
    data object ShotParameters : TalbeRelDestination("shot_parameters")
    data object TasteEvaluation : TalbeRelDestination("taste_evaluation")
    data object AiSummary : TalbeRelDestination("ai_summary")
    data object ContinueAnalysis : TalbeRelDestination("continue_analysis")
    data object Cookbook : TalbeRelDestination("cookbook")
    data object RecipeDetail : TalbeRelDestination("recipe_detail")
    data object Settings : TalbeRelDestination("settings")
    data object PreferredCountries : TalbeRelDestination("preferred_countries")
    data object EspressoTutor : TalbeRelDestination("espresso_tutor")
    data object Success : TalbeRelDestination("success")
}
