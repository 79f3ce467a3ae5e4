/*
 * Holds the shared names and values for an XML request and response protocol: prefixed element
 * names, the namespace declaration, the default server port, server status strings, service-type
 * strings and the data-type names for uploads and data updates. Fields of an interface are
 * implicitly public, static and final, so any class can use these as compile-time constants,
 * either directly or by implementing the interface.
 */
package com.jalroto.Shared;

public interface TsrServiceConstants {

  // Name constants for XML messages
  public final static String SERVICE_REQUEST = "tsr:service_request";
  public final static String SERVICE_RESPONSE = "tsr:service_response";
  public final static String SERVICE_DATA_UPDATE = "tsr:data_update";
  /**
   * This is the attribute name that declares the tsr prefix. If TSR_NAMESPACE is given as its
   * value, XML namespace rules bind every tsr:-prefixed name above to that URI.
   */
  public final static String XMLNS = "xmlns:tsr";
  public final static String TSR_NAMESPACE = "http://www.vendor.example/TournamentSR/service";
  public final static String TIMESTAMP = "tsr:timestamp";
  public final static String SERVICE_TYPE = "tsr:service";
  public final static String SERVICE_STATUS = "tsr:status";
  public final static String SERVICE_PASSWORD = "tsr:password";
  public final static String SERVICE_USER = "tsr:user";
  public final static String SERVICE_DATA = "tsr:data";
  public final static String DATA_TYPE = "tsr:data_type";
  public final static String DATA_BLOB = "tsr:bulk_data";


  // Default port number for TsrServices
  public final static int DEFAULT_SERVER_PORT = 12644;

  // Contents for the SERVICE_STATUS tag in server responses
  public final static String SERVICE_STATUS_OK = "OK";
  /**
   * Each of these is a non-OK outcome. The values are literal text in responses, so editing a
   * spelling changes what peers receive.
   */
  public final static String SERVICE_STATUS_UNSUPPORTED = "Unsupported";
  public final static String SERVICE_STATUS_UNAVAILABLE = "Unavailable";
  public final static String SERVICE_STATUS_BAD_PASSWORD = "BadPassword";
  public final static String SERVICE_STATUS_CORRUPT = "Corrupt";

  // Contents for the SERVICE_TYPE tag in service requests
  public final static String LOCATION_ASSIGNMENT = "LocationAssignmentV2";
  /**
   * The V2 suffix is part of the string value itself, not a separate version field.
   */
  public final static String RESULTS_ENTRY = "ResultsEntryV2";
  public final static String DATA_UPLOAD = "DataUpload";

  // Registration service
  public final static String REGISTRATION = "Registration";

  // Contents for the DATA_TYPE tag for DATA_UPLOAD
  // Location File Format
  public final static String LOCATION_SET_DATA = "LocationSet";
  /**
   * This is a separate string from LOCATION_SET_DATA, so the set name and the entry name can be
   * told apart.
   */
  public final static String LOCATION_SET_ENTRY = "Location";

  // Match Detail Format
  public final static String MATCH_DETAIL_DATA = "MatchSet";
  public final static String MATCH_LOCATION_DATA = "MatchAssignment";
  public final static String MATCH_RESULT = "MatchResult";

  // Tournament DB File Format
  public final static String TOURNAMENT_HEADER = "TournamentHeader";
  /**
   * These constants are plain names without the tsr: prefix, unlike the message-level names at the
   * top.
   */
  public final static String TOURNAMENT_NAME = "TournamentName";
  public final static String TOURNAMENT_DATA = "TournamentDB";
  public final static String TOURNAMENT_ID = "TournamentId";
  public final static String TOURNAMENT_UUID = "TournamentUuid";
  public final static String TEAM_SET = "TeamSet";
  public final static String BRACKET_SET = "BracketSet";
  public final static String PLAYER_SET = "PlayerSet";
  
  // Contents for the DATA_TYPE tag for SERVICE_DATA_UPDATE
  public final static String TEAM_UPDATES = "TeamUpdates";
  public final static String BRACKET_UPDATES = "BracketUpdates";
  public final static String PLAYER_UPDATES = "PlayerUpdates";
  /**
   * These three names carry no update-kind qualifier, so the same strings serve all three update
   * types above.
   */
  public final static String UPDATE_ENTRY = "Update";
  public final static String OLD_VERSION = "OldVersion";
  public final static String NEW_VERSION = "NewVersion";

  // Official names
  public final static String OFFICIAL_NAMES_SET = "OfficialSet";
  /**
   * This is the singular counterpart of OFFICIAL_NAMES_SET.
   */
  public final static String OFFICIAL_NAME = "Official";

}
